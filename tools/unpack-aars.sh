#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that copy-dependencies left in $1,
# keep its res/ and manifest in $2/<name>/, and put its classes.jar and libs/*.jar into $3.
# For aapt, $2/aapt-res lists the AARs' res/ folders (-S), and $2/aapt-packages the packages of the AARs
# whose classes read their own R (for --extra-packages).
set -euo pipefail
src=$1 aar=$2 classes=$3
mkdir -p "$aar" "$classes"
res='' packages=''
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
    # aapt 1 reads an id declared as <item type="id">, not <id>
    for x in "$d"/res/values/*.xml; do
      if [ -f "$x" ]; then sed -i 's|<id name=|<item type="id" name=|g; s|</id>|</item>|g' "$x"; fi
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p;T;q' "$d/AndroidManifest.xml" 2>/dev/null || true)
    if [ -n "$package" ] && [ -f "$d/classes.jar" ] \
        && unzip -p "$d/classes.jar" '*.class' | grep -aF "${package//.//}/R\$" >/dev/null; then
      echo "$package" > "$d/r-package"
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -f "$d/r-package" ]; then packages="$packages:$(cat "$d/r-package")"; fi
done
printf '%s' "$res" > "$aar/aapt-res"
printf '%s' "$packages" > "$aar/aapt-packages"
