#!/usr/bin/env bash
# Starts the plug-in as Eclipse would: the Equinox framework (org.eclipse.osgi) with the built bundle
# (target/com.daltelin.pdt.core-*.jar, made by `mvn -B package`) and the Eclipse bundles it requires
# (target/osgi/plugins, from Maven Central); the bundle is marked @start at start level 7, above the 6
# EclipseStarter reaches: Start.java makes the SWT display on the main thread and runs it while the framework
# goes to level 7 and runs the activator (OECommonServicesPlugin.start), whose message box (when it refuses)
# the display shows for 5 seconds after that start; then Start.java prints whether it is active (exit status
# 0) or not (1) and stops the framework. Needs a display (run it under xvfb-run). The installation is found through
# DLC (environment or -DDLC=...). Extra arguments are passed to java before -jar (e.g. -DDLC=target/dlc).
# Maven Central serves some libraries of the Eclipse bundles (batik, the CSS SAC API, jxpath) as plain
# jars: they are given a bundle manifest (their packages exported, imports resolved when used) here.
set -euo pipefail
root="$(cd "$(dirname "$0")/../.." && pwd)"
plugins="$root/target/osgi/plugins"
bundle="$(ls "$root"/target/com.daltelin.pdt.core-*.jar | grep -v -- '-sources\|-tests' | head -1)"
framework="$(ls "$plugins"/org.eclipse.osgi-*.jar)"
area="$(mktemp -d)"
trap 'rm -rf "$area"' EXIT
mkdir -p "$area/wrapped"

# wrap <jar>: copy of a plain jar with a bundle manifest
wrap() {
  local jar="$1" base name version bsn dir
  base="$(basename "$jar" .jar)"; name="${base%-*}"; version="${base##*-}"
  case "$name" in batik-*) bsn="org.apache.batik.${name#batik-}" ;; commons-jxpath) bsn="org.apache.commons.jxpath" ;; *) bsn="$name" ;; esac
  version="$(echo "$version" | sed -E 's/^([0-9]+)(\.([0-9]+))?(\.([0-9]+))?.*/\1.\3.\5/; s/\.\././; s/\.\././; s/\.$//')"
  dir="$area/wrapped/$base"; mkdir -p "$dir/classes"
  (cd "$dir/classes" && unzip -qo "$jar" && rm -rf META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
  [ -n "$(find "$dir/classes" -name '*.class' | head -1)" ] || return 0
  {
    echo "Manifest-Version: 1.0"
    echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: $bsn"
    echo "Bundle-Version: $version"
    echo "Export-Package: $(cd "$dir/classes" && find . -name '*.class' -printf '%h\n' | sed 's|^\./||; s|/|.|g' | sort -u | sed "s/\$/;version=\"$version\"/" | paste -sd,)" | fold -w 70 | sed '2,$s/^/ /'
    echo "DynamicImport-Package: *"
  } > "$dir/MANIFEST.MF"
  jar cfm "$area/wrapped/$base.jar" "$dir/MANIFEST.MF" -C "$dir/classes" .
  echo "$area/wrapped/$base.jar"
}

bundles=""
for jar in "$plugins"/*.jar; do
  [ "$jar" = "$framework" ] && continue
  if ! unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | grep '^Bundle-SymbolicName' >/dev/null || [[ "$(basename "$jar")" == commons-jxpath-* ]]; then
    jar="$(wrap "$jar")"
    [ -n "$jar" ] || continue
  fi
  bundles="$bundles,reference:file:$jar"
done
java "$@" -cp "$framework" \
  -Dosgi.bundles="reference:file:$bundle@7:start$bundles" \
  -Dosgi.configuration.area="$area/configuration" -Dosgi.instance.area="$area/workspace" \
  "$root/src/launch/Start.java" -consoleLog
