#!/usr/bin/env bash
# Unpacks each AAR and puts its classes into this module's output, so the app compiles and runs against them.
# expandablerecyclerview 2.x was built on the support library: its classes are moved onto AndroidX.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    if [ "$(basename "$f")" = expandablerecyclerview.aar ]; then
      printf 'rule android.support.v7.widget.** androidx.recyclerview.widget.@1\nrule android.support.annotation.** androidx.annotation.@1\n' > jetify.rules
      java -jar tools/jarjar.jar process jetify.rules "$d/classes.jar" "$d/classes-x.jar"
      mv "$d/classes-x.jar" "$d/classes.jar"
    fi
    unzip -q -o "$d/classes.jar" -d classes
  fi
done
# Only the Kotlin module files are kept: they let Kotlin see the libraries' top-level functions.
find classes/META-INF -type f ! -name "*.kotlin_module" -delete
