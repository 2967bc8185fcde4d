#!/usr/bin/env bash
# Starts the plug-in as Eclipse would: the Equinox framework (org.eclipse.osgi) with the built bundle
# (target/com.daltelin.pdt.core-*.jar, made by `mvn -B package`) and the Eclipse bundles it requires
# (target/osgi/plugins); the bundle is marked @start, so the framework resolves it and runs its activator
# (OECommonServicesPlugin.start), then shuts down. Needs a display (run it under xvfb-run): the activator
# opens an SWT message box when it refuses. The installation is found through DLC (environment or -DDLC=...).
# Extra arguments are passed to java before -jar (e.g. -DDLC=target/dlc).
set -euo pipefail
root="$(cd "$(dirname "$0")/../.." && pwd)"
plugins="$root/target/osgi/plugins"
bundle="$(ls "$root"/target/com.daltelin.pdt.core-*.jar | grep -v -- '-sources\|-tests' | head -1)"
framework="$(ls "$plugins"/org.eclipse.osgi-*.jar)"
area="$(mktemp -d)"
trap 'rm -rf "$area"' EXIT
bundles=""
for jar in "$plugins"/*.jar; do
  [ "$jar" = "$framework" ] || bundles="$bundles,reference:file:$jar"
done
java "$@" \
  -Dosgi.bundles="reference:file:$bundle@start$bundles" \
  -Dosgi.configuration.area="$area/configuration" -Dosgi.instance.area="$area/workspace" \
  -Dosgi.noShutdown=false -Declipse.ignoreApp=true \
  -jar "$framework" -consoleLog
