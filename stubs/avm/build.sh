#!/usr/bin/env bash
# Stand-in for the OpenEdge ABL virtual machine as a runtime-server client (see src/avm/StandInAVM.java):
# compiles it into <target>/dlc/bin/avm.jar, run as: OEA_PORT=<port> java -jar avm.jar <runtime name>
set -euo pipefail
out="$1"
here="$(cd "$(dirname "$0")" && pwd)"
cls="$out/stubs/avm/classes"
rm -rf "$cls" && mkdir -p "$cls" "$out/dlc/bin"
javac -nowarn --release 17 -d "$cls" $(find "$here/src" -name '*.java')
jar cfe "$out/dlc/bin/avm.jar" avm.StandInAVM -C "$cls" .
