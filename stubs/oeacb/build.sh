#!/usr/bin/env bash
# Builds the stand-in for OpenEdge's native type library liboeacb into the stand-in installation:
# $1/dlc/lib/liboeacb.so (oeacb.c, gcc for this machine) and $1/dlc/java/oeacb-stub.jar (TypeLibrary,
# compiled against the project's classes in $1/classes). Skipped while those classes are not built yet.
set -euo pipefail
out="$1"
cd "$(dirname "$0")"
if [ ! -f "$out/classes/com/daltelin/core/otm/OTM.class" ] || [ ! -f "$out/classes/com/daltelin/core/reflect/RCodeObject.class" ]; then
  echo "stubs/oeacb: skipped, core.otm / core.reflect are not compiled yet"
  exit 0
fi
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p "$out/dlc/lib" "$out/dlc/java" "$out/oeacb-classes"
[ -f "$out/oeacb-cp.txt" ] || (cd .. && cd .. && mvn -B -q dependency:build-classpath -Dmdep.outputFile="$out/oeacb-cp.txt" >/dev/null)
javac -nowarn -encoding UTF-8 -d "$out/oeacb-classes" -cp "$out/classes:$(cat "$out/oeacb-cp.txt")" \
  $(find java -name "*.java")
jar cf "$out/dlc/java/oeacb-stub.jar" -C "$out/oeacb-classes" .
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/dlc/lib/liboeacb.so" oeacb.c -ldl
