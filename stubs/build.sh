#!/usr/bin/env bash
# Builds every stand-in under stubs/ for the machine it runs on: runs each stubs/<name>/build.sh
# with the build's output folder (target/) as its argument. Called by the Maven build (pom.xml).
set -euo pipefail
out="$(cd "${1:-target}" && pwd)"
cd "$(dirname "$0")"
for b in */build.sh; do
  [ -f "$b" ] || continue
  bash "$b" "$out"
done
