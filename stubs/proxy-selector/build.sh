#!/bin/sh
# Builds proxy-selector.jar, the stand-in for the proxy-search library (stubs/proxy-selector/src),
# which the launcher loads from its install directory.
# Usage: stubs/proxy-selector/build.sh [jar path, default stubs/proxy-selector/proxy-selector.jar]
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
jar=${1:-$root/stubs/proxy-selector/proxy-selector.jar}
classes=$(mktemp -d)
javac -nowarn -d "$classes" $(find "$root/stubs/proxy-selector/src" -name '*.java')
mkdir -p "$(dirname "$jar")"
jar cf "$jar" -C "$classes" com
rm -rf "$classes"
echo "Built $jar"
