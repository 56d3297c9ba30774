#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied (target/aar-files/{main,test}/*.aar) into
#  - classes on the class path: classes.jar and libs/*.jar unzipped into target/classes (test-only AARs: target/test-classes)
#  - R.java for the app's package and every AAR's package (Debian's aapt) in target/generated-sources/r
#  - target/resources.ap_ (compiled resources, assets and the binary manifest) that Robolectric reads
# usage: android-res.sh <basedir> <builddir> <app-package>
set -euo pipefail
base=$1; out=$2; appPkg=$3
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install -y android-framework-res" >&2; exit 1; }
gen=$out/generated-sources/r
rm -rf "$out/aars" "$gen"; mkdir -p "$out/aars" "$gen" "$out/classes" "$out/test-classes"

if command -v unzip >/dev/null; then extract() { unzip -qo "$1" -d "$2"; rm -rf "$2/META-INF"; }
else extract() { (cd "$2" && jar xf "$1"); rm -rf "$2/META-INF"; }; fi

# aapt takes the first match across -S: dependents come before their dependencies
order=(com.android.support.design com.android.support.appcompat-v7 com.android.support.cardview-v7 com.android.support.recyclerview-v7
       com.google.maps.android.android-maps-utils com.google.android.gms.play-services-location
       com.google.android.gms.play-services-base com.google.android.gms.play-services-basement)
libs=()
for n in "${order[@]}"; do [ -f "$out/aar-files/main/$n.aar" ] && libs+=("$n"); done
for f in "$out"/aar-files/main/*.aar; do n=$(basename "$f" .aar); [[ " ${libs[*]} " == *" $n "* ]] || libs+=("$n"); done

resargs=(); pkgs=()
for n in "${libs[@]}"; do
  d=$out/aars/$n; mkdir -p "$d"; extract "$out/aar-files/main/$n.aar" "$d"
  [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$out/classes"; done
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -n "$p" ] && [ "$p" != "$appPkg" ] && [[ " ${pkgs[*]} " != *" $p "* ]] && pkgs+=("$p")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resargs+=(-S "$d/res")
done
# test-only AARs (androidx.test:monitor, espresso-idling-resource that Robolectric brings)
for f in "$out"/aar-files/test/*.aar; do
  [ -f "$f" ] || continue; n=$(basename "$f" .aar); [ -f "$out/aar-files/main/$n.aar" ] && continue
  d=$out/aars/test-$n; mkdir -p "$d"; extract "$f" "$d"
  [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$out/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" -F "$out/resources.ap_"
