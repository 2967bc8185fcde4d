#!/usr/bin/env bash
# Stand-in for the OpenEdge licence manager (com.galletro.common.licensemgr): compiles it into
# <target>/dlc/java/licensemgr.jar, the stand-in installation's class path where OELicenseInfo
# loads it. It refuses every product.
set -euo pipefail
out="$1"
here="$(cd "$(dirname "$0")" && pwd)"
cls="$out/stubs/licensemgr/classes"
rm -rf "$cls" && mkdir -p "$cls" "$out/dlc/java"
javac -nowarn --release 17 -d "$cls" $(find "$here/src" -name '*.java')
jar cf "$out/dlc/java/licensemgr.jar" -C "$cls" .
