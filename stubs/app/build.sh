#!/bin/sh
# Builds the stand-in app jar (stubs/app/standin/StandInApp.java, which stands in for the app the
# launcher loads) against the launcher's compiled classes.
# Usage: stubs/app/build.sh [jar path, default target/stubs/standin-app.jar]  (after mvn compile)
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
jar=${1:-$root/target/stubs/standin-app.jar}
classes=$(mktemp -d)
javac -nowarn -cp "$root/target/classes" -d "$classes" "$root/stubs/app/standin/StandInApp.java"
mkdir -p "$(dirname "$jar")"
jar cf "$jar" -C "$classes" standin
rm -rf "$classes"
echo "Built $jar"
