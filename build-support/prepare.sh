#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. copies src/main/java (less the pom's exclusion list, given as $1) and stubs/ into target/src;
#  2. puts the classes of every AAR dependency on the class path (target/classes, target/test-classes);
#  3. links the resources with Debian's aapt into target/resources.ap_ and R.java files;
#  4. builds the stand-in native library (gcc);
#  5. makes the stand-in server's TLS key;
#  6. tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
shopt -s globstar nullglob

# 1. sources
rm -rf "$T/src"; mkdir -p "$T/src"
cp -rp src/main/java/. "$T/src/"
while read -r pattern; do  # one glob a line; lines starting with # are comments
  case "$pattern" in ''|'#'*) continue;; esac
  rm -rf "$T"/src/$pattern
done <<< "${1:-}"
if [ -d stubs ]; then
  (cd stubs && for f in **/*.java **/*.kt; do mkdir -p "$T/src/$(dirname "$f")"; cp -p "$f" "$T/src/$f"; done)
fi

# 2. AAR classes and resources
RES_ARGS=(); PACKAGES=(com.evrebex.myou com.renvivex.mobile.ui com.renvivex.library.push)
unpack() { # $1 folder of AARs, $2 classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dir="$T/aar/$name"
    if [ ! -f "$dir/.done" ] || [ ! -f "$2/.aar-$name" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
      if [ -d "$dir/res" ]; then
        for x in "$dir"/res/values*/*.xml; do
          sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\s*\/>/d' "$x"
        done
      fi
      touch "$dir/.done" "$2/.aar-$name"
    fi
    if [ "$1" = "$T/aars" ] && [ -d "$dir/res" ]; then
      RES_ARGS+=(-S "$dir/res")
      PACKAGES+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

# 3. resources and R
if [ -f src/main/AndroidManifest.xml ]; then
  ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
  EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
  aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res \
    "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" --extra-packages "$EXTRA" -J "$T/src" -F "$T/resources.ap_"
  for r in "$T"/src/**/R.java; do
    grep -q 'ColorStateListItem_lStar' "$r" && ! grep -q 'ColorStateListItem_android_lStar' "$r" &&
      sed -i -E 's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$r"
  done
fi

# 4. the stand-in of the rtmq push native library (stubs/native), found through -Djava.library.path
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if [ ! "$T/native/librtmq_push.so" -nt stubs/native/rtmq_push.c ]; then
  mkdir -p "$T/native"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/rtmq_push.c -o "$T/native/librtmq_push.so"
fi

# 5. the stand-in server's TLS key (never committed) and the trust store that holds its certificate
if [ ! -f "$T/stub-truststore.p12" ]; then
  NAMES=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' | sed 's/,$//')
  rm -f "$T/stub-keystore.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$NAMES" -keystore "$T/stub-keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$T/stub-keystore.p12" -storepass changeit -file "$T/stub.crt"
  keytool -importcert -noprompt -alias stub -file "$T/stub.crt" -keystore "$T/stub-truststore.p12" \
    -storetype PKCS12 -storepass changeit
fi

# 6. Robolectric's test config
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.renvivex.cc
PROPS
