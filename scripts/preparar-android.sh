#!/usr/bin/env bash
# Prepara lo que el plugin de Android haría: clases de los AAR, manifiesto combinado y R con aapt.
# Uso (desde maven-antrun-plugin): preparar-android.sh <classpath del manifest-merger>
set -euo pipefail
raiz=$(cd "$(dirname "$0")/.." && pwd)
objetivo="$raiz/target"
cp_merger="$1"
paquete=com.telmelio.heroesdelaeducacion
mkdir -p "$objetivo/aar-x" "$objetivo/classes" "$objetivo/generated-sources/r" "$objetivo/test-classes/com/android/tools"
libs=() res=() paquetes=()
for aar in "$objetivo"/aar/*.aar; do
  nombre=$(basename "$aar" .aar)
  dir="$objetivo/aar-x/$nombre"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip sale con 11 cuando el jar no tiene más que META-INF
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$objetivo/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  fi
  [ -f "$dir/AndroidManifest.xml" ] && libs+=("$dir/AndroidManifest.xml")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$objetivo/classes/META-INF"
java -cp "$cp_merger" com.android.manifmerger.Merger --main "$raiz/src/main/AndroidManifest.xml" \
  --libs "$(IFS=:; echo "${libs[*]}")" --property PACKAGE=$paquete --out "$objetivo/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$objetivo/AndroidManifest.xml" -S "$raiz/src/main/res" "${res[@]}" \
  -A "$raiz/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$objetivo/generated-sources/r" -F "$objetivo/resources.ap_" \
  --custom-package $paquete --extra-packages "$(IFS=:; echo "${paquetes[*]}")"
cat > "$objetivo/test-classes/com/android/tools/test_config.properties" <<FIN
android_merged_manifest=$objetivo/AndroidManifest.xml
android_resource_apk=$objetivo/resources.ap_
android_custom_package=$paquete
FIN
