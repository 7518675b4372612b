#!/usr/bin/env bash
# Build step run by maven-antrun (process-resources), from the project directory.
# Usage: tools/aar.sh <target dir>
#
# 1. Unpacks every AAR that maven-dependency-plugin copied into target/aar/main and target/aar/test:
#    classes.jar (and libs/*.jar) into target/classes resp. target/test-classes, which are on the
#    compile and test classpaths.
# 2. Generates R with aapt from src/main/res plus the res of every AAR, against Debian's
#    framework-res.apk (API 29): R.java of the app and of every AAR package with resources is
#    compiled into target/classes; target/resources.ap_ is the resource table Robolectric loads.
# Each half is skipped when its inputs did not change (stamps in the output dirs, so wiping an
# output dir redoes the work). Class files that kotlinc wrote on an earlier run are deleted first
# (kotlinc recompiles everything anyway), so a deleted .kt file leaves no stale class behind.
set -euo pipefail
export LC_ALL=C

target=${1:-target}
work=$target/aar-work
classes=$target/classes
test_classes=$target/test-classes
framework=/usr/share/android-framework-res/framework-res.apk

for tool in aapt unzip javac; do
  command -v "$tool" >/dev/null || { echo "aar.sh: '$tool' missing (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "aar.sh: $framework missing (apt-get install -y android-framework-res)" >&2; exit 1; }

mkdir -p "$target/aar/main" "$target/aar/test" "$classes" "$test_classes"
# two builds in the same target dir must not unpack at the same time
exec 9>"$target/.aar.lock"
flock 9

self=$(sha1sum "$0" | cut -c1-40)
aars_sum=$( { echo "$self"; cd "$target/aar" && ls -l --time-style=+%s main test; } | sha1sum | cut -c1-40)
res_sum=$( { echo "$aars_sum"; find src/main/AndroidManifest.xml src/main/res -type f -printf '%p %s %T@\n' | sort; } | sha1sum | cut -c1-40)

up_to_date() { [ -f "$1" ] && [ "$(cat "$1")" = "$2" ]; }
class_files() { find "$1" -type f \( -name '*.class' -o -name '*.kotlin_module' \) | sort; }

# ---- 0. drop class files of earlier compilations (everything not from AARs or R) -----------------
complete=yes
for out in "$classes" "$test_classes"; do
  if [ -f "$out/.base-classes" ]; then
    now=$target/.classes-now
    class_files "$out" > "$now"
    comm -23 "$now" "$out/.base-classes" | xargs -r -d '\n' rm -f
    # an AAR or R class file that went missing (partly wiped target) -> unpack again
    [ -z "$(comm -13 "$now" "$out/.base-classes" | head -1)" ] || complete=no
    rm -f "$now"
  else
    complete=no
  fi
done
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")")
  [ -f "$work/$scope/$(basename "$aar" .aar)/AndroidManifest.xml" ] || complete=no
done

# ---- 1. AAR classes ------------------------------------------------------------------------------
if [ $complete = yes ] && up_to_date "$classes/.aar-stamp" "$aars_sum" \
   && up_to_date "$test_classes/.aar-stamp" "$aars_sum"; then
  echo "aar.sh: AAR classes up to date"
else
  echo "aar.sh: unpacking AARs"
  rm -rf "$work" "$classes/.r-stamp"
  for scope in main test; do
    if [ $scope = main ]; then out=$classes; else out=$test_classes; fi
    class_files "$out" | xargs -r -d '\n' rm -f
    for aar in "$target/aar/$scope"/*.aar; do
      [ -e "$aar" ] || continue
      dir=$work/$scope/$(basename "$aar" .aar)
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # META-INF/*.kotlin_module must stay: kotlinc finds top-level functions through it
        unzip -q -o "$jar" -d "$out"
      done
    done
    class_files "$out" > "$out/.base-classes"
    echo "$aars_sum" > "$out/.aar-stamp"
  done
fi

# ---- 2. R classes and resources.ap_ ---------------------------------------------------------------
if up_to_date "$classes/.r-stamp" "$res_sum" && [ -f "$target/resources.ap_" ]; then
  echo "aar.sh: R and resources.ap_ up to date"
  exit 0
fi
echo "aar.sh: generating R with aapt"
res_args=(-S src/main/res)
packages=()
for dir in "$work"/main/* "$work"/test/*; do
  [ -d "$dir" ] || continue
  if [ -d "$dir/res" ]; then
    # Debian's framework-res is API 29 and aapt is aapt1: patch the extracted copies only.
    # android:lStar (API 31, androidx.core) -> a local attr with the same R field name;
    # aapt2's short <id name="x"/> -> <item name="x" type="id"/>.
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'dev.tallalio.avodot' | sort -u | paste -sd:)

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
find "$gen" -name R.java > "$work/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$classes" @"$work/r-sources.txt"
class_files "$classes" > "$classes/.base-classes"
echo "$res_sum" > "$classes/.r-stamp"
echo "aar.sh: R for $(wc -l < "$work/r-sources.txt") packages"
