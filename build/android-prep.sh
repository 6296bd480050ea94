#!/bin/bash
# Called by exec-maven-plugin in generate-sources. Args: basedir targetdir app-package
# env: RES_DIRS (app res dirs, ':'-separated, highest priority first), MANIFEST
set -euo pipefail
B=$1; T=$2; APP_PKG=$3
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
TOOLS=$T/tools
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$T/robolectric-config/com/android/tools"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 0) Kotlin Android Extensions plugin: un-relocate IntelliJ packages for kotlin-maven-plugin's kotlin-compiler
if [ ! -f "$TOOLS/kae-unshaded.jar" ] || [ "$TOOLS/kotlin-android-extensions.jar" -nt "$TOOLS/kae-unshaded.jar" ]; then
  java -cp "$TOOLS/asm.jar:$TOOLS/asm-commons.jar" "$B/build/Unshade.java" "$TOOLS/kotlin-android-extensions.jar" "$TOOLS/kae-unshaded.jar"
fi

# 1) unpack AARs (copied by dependency:copy-dependencies) and put their classes (classes.jar + libs/*.jar)
#    into target/classes (main) / target/test-classes (test-only AARs such as androidx.test:monitor)
uz() { # unzip; 11 = an -x pattern matched nothing, 1 = warning only
  local rc=0; unzip -qo "$@" 2>/dev/null || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ] || { echo "unzip failed ($rc): $*" >&2; return 1; }
}
unpack() { # aarfile unpackroot classesdest
  local f=$1 d=$2/$(basename "$1" .aar) dest=$3
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; uz "$f" -d "$d" -x 'jni/*'
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      uz "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*'
    done
    # aapt v1 rejects a format on an android: attr inside <declare-styleable> (aapt2 allows it)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
        -e 's/<attr name="android:([^"]*)" format="[^"]*"/<attr name="android:\1"/g'
    fi
    touch "$d/.done"
  fi
}
for f in "$T"/aar-files/main/*.aar; do [ -f "$f" ] && unpack "$f" "$T/aars" "$T/classes"; done
for f in "$T"/aar-files/test/*.aar; do [ -f "$f" ] && unpack "$f" "$T/aars-test" "$T/test-classes"; done

# 2) order AAR dirs like the dependency tree (pre-order: dependents before their dependencies)
ORDER=()
if [ -f "$T/deps-tree.txt" ]; then
  while read -r ga; do
    IFS=: read -r g a _t v <<< "$ga"
    d="$T/aars/$g.$a-$v"; [ -d "$d" ] && ORDER+=("$d")
  done < <(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:aar:[^: ]+' "$T/deps-tree.txt")
fi
for d in "$T"/aars/*/; do d=${d%/}; [[ " ${ORDER[*]:-} " == *" $d "* ]] || ORDER+=("$d"); done

RES_ARGS=(); PKGS=(); ASSETS=()
IFS=':' read -ra APPRES <<< "${RES_DIRS:-$B/src/main/res}"
for r in "${APPRES[@]}"; do [ -d "$r" ] && RES_ARGS+=(-S "$r"); done
[ -d "$B/src/main/assets" ] && ASSETS+=(-A "$B/src/main/assets")
declare -A SEEN=([$APP_PKG]=1)
for d in "${ORDER[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ] && [ -z "${SEEN[$pkg]:-}" ]; then PKGS+=("$pkg"); SEEN[$pkg]=1; fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

# 3) aapt: R.java for the app + every library package, and the resource apk Robolectric loads
link() { # extra aapt args...
  aapt package -f --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FW" "$@" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    --min-sdk-version 21 --target-sdk-version 29
}
rm -rf "$GEN"; mkdir -p "$GEN"
link -m -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files; $(ls -l "$T/resources.ap_" | awk '{print $5}') bytes apk"

# 4) Robolectric build-system config (read from the class path as com/android/tools/test_config.properties)
cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P
