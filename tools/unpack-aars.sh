#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that copy-dependencies left in $1,
# keep its res/ and manifest in $2/<name>/, and put its classes.jar and libs/*.jar into $3.
set -euo pipefail
src=$1 aar=$2 classes=$3
mkdir -p "$aar" "$classes"
for f in "$src"/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  d="$aar/$name"
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/*' 'module-info.class' || true
    done
    touch "$d/.done"
  fi
done
