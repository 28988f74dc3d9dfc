#!/bin/sh
# Fills a folder for the stand-in update server (it stands in for the maker's version-check and
# download server): the stand-in app jar, the same jar as standin-tray.jar for a "tray" launch (the
# launcher loads only the jars whose name has "tray" then, and only the others otherwise), and
# version.txt, the answer to the version-check URL ("version" then one jar URL a line). Serve the
# folder on this machine only with
#   python3 -m http.server PORT --bind 127.0.0.1 --directory DIR
# Usage: stubs/update-server/fill.sh DIR PORT [VERSION, default 1.0.0]
set -e
dir=$1; port=$2; version=${3:-1.0.0}
mkdir -p "$dir"
"$(dirname "$0")/../app/build.sh" "$dir/standin-app.jar"
cp "$dir/standin-app.jar" "$dir/standin-tray.jar"
printf '%s\nhttp://127.0.0.1:%s/standin-app.jar\nhttp://127.0.0.1:%s/standin-tray.jar\n' "$version" "$port" "$port" > "$dir/version.txt"
echo "Filled $dir for port $port with version $version"
