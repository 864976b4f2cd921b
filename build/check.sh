#!/usr/bin/env bash
# Developer check: compiles the whole tree (src/main/java, stubs/java, R) with javac into a private folder,
# ignoring the pom's exclude list, and prints javac's errors. Usage: build/check.sh OUTDIR [extra javac args]
# Needs one `mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt` first.
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${1:?outdir}; shift
mkdir -p "$OUT/r" "$OUT/classes"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in target/aars-unpacked/*/res; do [ -n "$(ls -A $d 2>/dev/null)" ] && echo "-S $d"; done) \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/r" \
  --extra-packages "$(for m in target/aars-unpacked/*/AndroidManifest.xml; do d=$(dirname $m); [ -n "$(ls -A $d/res 2>/dev/null)" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $m | head -1; done | paste -sd:):com.raltedor.photoselector" >"$OUT/aapt.log" 2>&1 || { cat "$OUT/aapt.log"; }
find src/main/java stubs/java "$OUT/r" -name '*.java' 2>/dev/null > "$OUT/sources.txt"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$OUT/classes" -cp "target/aar-classes:$(cat target/cp.txt)" @"$OUT/sources.txt" "$@" 2>&1 | grep -v '^Note:'
