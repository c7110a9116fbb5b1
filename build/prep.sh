#!/bin/bash
# Unzips each AAR, merges their classes into one jar, makes R for the app and every library package with the
# resource table Robolectric reads (aapt), and generates the protocol classes (protoc). Run from the project root.
set -e
t=$1
res=(); pk=()
rm -rf "$t/x" "$t/gen" "$t/proto"; mkdir -p "$t/x" "$t/gen" "$t/res" "$t/proto" "$t/jars"
for a in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  d="$t/x/$(basename "$(dirname "$a")")-$(basename "$a" .aar)"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for d in "$t"/x/*/; do
  n=$(basename "$d"); jars=("$d"classes.jar "$d"libs/*.jar)
  for j in "${jars[@]}"; do [ -f "$j" ] && cp "$j" "$t/jars/$n-$(basename "$j")"; done
done
# one class path entry for the app's AARs, one for the test-only AAR
rm -rf "$t/merge"; mkdir -p "$t/merge"; rm -f "$t/aar-classes.jar" "$t/aar-test.jar"
(cd "$t/merge" && for j in ../jars/*.jar; do case "$j" in *aar-test-*) ;; *) unzip -q -o "$j" -x 'META-INF/*' 2>/dev/null || true;; esac; done && jar cf ../aar-classes.jar .)
cp "$t"/jars/aar-test-monitor-*-classes.jar "$t/aar-test.jar"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" -F "$t/res/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
# the sources that build: src/main/java less what build/left-out/*.txt names (paths or globs under src/main/java)
rm -rf "$t/src"; mkdir -p "$t/src"; cp -r src/main/java/. "$t/src/"
shopt -s globstar nullglob
for f in build/left-out/*.txt; do
  while read -r p _; do case "$p" in ''|'#'*) ;; *) for m in "$t/src/"$p; do rm -rf "$m"; done;; esac; done < "$f"
done
# build/placeholders: for compiling only, a class that built sources name while its own file is left out (or not
# written yet); each drops out as soon as a file of its name builds
for p in build/placeholders/**/*.java; do
  r="${p#build/placeholders/}"; own=("$t/src/${r%.java}".*)
  [ ${#own[@]} -gt 0 ] || { mkdir -p "$t/src/$(dirname "$r")"; cp "$p" "$t/src/$r"; }
done
protoc -Isrc/main/proto --java_out="$t/proto" src/main/proto/*.proto
