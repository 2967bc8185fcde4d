#!/usr/bin/env bash
# Stand-in for an OpenEdge installation (DLC): copies this folder (the version file and
# properties/international.properties) to <target>/dlc and makes the folders the code looks in
# (bin, lib, java; other stand-ins put their built parts there). Tests and the start point DLC at it.
set -euo pipefail
out="$1/dlc"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out/bin" "$out/lib" "$out/java" "$out/properties"
cp "$here/version" "$out/version"
cp "$here/properties/international.properties" "$out/properties/international.properties"
