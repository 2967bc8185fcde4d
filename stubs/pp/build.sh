#!/usr/bin/env bash
# Builds the stand-in for OpenEdge's native preprocessor into the stand-in installation ($1/dlc/bin):
# oealx.dll (JNI, oealx.c) with its Java half oealx.jar (src/), and the companion libraries PPManager
# loads first (companion.c). The .dll names are the ones PPManager loads; the files are built for this machine.
set -euo pipefail
out="$1"
here="$(cd "$(dirname "$0")" && pwd)"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
bin="$out/dlc/bin"
classes="$out/stubs-pp-classes"
mkdir -p "$bin/dotnetmsgs" "$classes"
"$java_home/bin/javac" --release 17 -nowarn -d "$classes" $(find "$here/src" -name '*.java')
"$java_home/bin/jar" cf "$bin/oealx.jar" -C "$classes" .
os="$(uname -s | tr '[:upper:]' '[:lower:]')"
cflags=(-shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/$os")
gcc "${cflags[@]}" -o "$bin/oealx.dll" "$here/oealx.c" -ldl
for lib in promsgs snbdcm category prow32 Progress.clrbridge dotnetmsgs/Progress.Messages Progress.NetUI; do
  gcc "${cflags[@]}" -o "$bin/$lib.dll" "$here/companion.c"
done
