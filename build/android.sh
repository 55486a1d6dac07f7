#!/usr/bin/env bash
# Android steps that Maven has no plugin for here; pom.xml calls them.
#   res      unpack the AARs (classes into target/classes), link all resources with aapt2, write R and the Robolectric config
#   compile  kotlinc (synthetic views + parcelize plugins) then javac over src/main/java and stubs/libs, less build/excluded.txt
#   check    kotlinc alone, into a scratch folder: prints the errors, changes nothing in target/classes
#   stubcert make the backend stand-in's certificate and the hosts file that points its names here
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${T_DIR:-target}")   # T_DIR lets a second build run beside the first
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

res() {
  rm -rf $T/aar $T/aapt $T/generated-sources/r
  mkdir -p $T/aar $T/aapt $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
  local links=() pkgs=()
  for f in $T/aars/*.aar; do
    local n; n=$(basename "$f" .aar); local d=$T/aar/$n
    mkdir -p "$d" && (cd "$d" && unzip -qo "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd $T/classes && unzip -qo "$j"); fi
    done
    local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o $T/aapt/$n.zip
      links+=(-R $T/aapt/$n.zip); [ -n "$p" ] && pkgs+=("$p")
    fi
  done
  rm -f $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/classes/META-INF/*.DSA
  aapt2 compile --dir src/main/res -o $T/aapt/app.zip
  local extra; extra=$(printf '%s\n' "${pkgs[@]}" org.valvolor.merchant org.valvolor.api | sort -u | paste -sd:)
  aapt2 link -o $T/app.ap_ -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --no-version-vectors -A src/main/assets "${links[@]}" -R $T/aapt/app.zip \
    --java $T/generated-sources/r --extra-packages "$extra" --output-text-symbols $T/R.txt
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.valvolor.app
PROPS
}

sources() { # every main source less the excluded ones
  { find src/main/java stubs/libs $T/generated-sources/r -name '*.kt' -o -name '*.java' 2>/dev/null; } | sort \
    | grep -vxF -f <(grep -v '^#' build/excluded.txt | sed '/^$/d'; echo /dev/null)
}

compile() {
  compile_kotlin
  cp -r $T/kotlin-out/. $T/classes/
  grep '\.java$' $T/sources.txt > $T/javac.args || true
  if [ -s $T/javac.args ]; then
    javac -nowarn -proc:none -encoding UTF-8 -source 17 -target 17 -Xlint:none -Xmaxerrs 10000 -d $T/classes -cp "$(classpath)" @$T/javac.args
  fi
}

classpath() { (tr ':' '\n' < $T/classpath.txt | grep -v '\.aar$'; echo $T/classes) | paste -sd:; }

compile_kotlin() {
  local out=${KOTLIN_OUT:-$T/kotlin-out}
  local kc; kc=$(ls $T/kotlinc/*.jar | grep -v -e kotlin-android-extensions -e parcelize | paste -sd:)
  sources > $T/sources.txt
  rm -rf "$out" && mkdir -p "$out"
  if grep -q '\.kt$' $T/sources.txt; then
    { echo "-d $out -classpath $(classpath) -jvm-target 17 -no-stdlib -no-reflect -Xskip-metadata-version-check"
      echo "-Xnullability-annotations=@android.annotation:warn -nowarn"
      echo "-Xplugin=$(ls $T/kotlinc/kotlin-android-extensions-*.jar)"
      echo "-Xplugin=$(ls $T/kotlinc/kotlin-parcelize-compiler-*.jar)"
      echo "-P plugin:org.jetbrains.kotlin.android:package=org.valvolor.app"
      echo "-P plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res"
      echo "-P plugin:org.jetbrains.kotlin.android:experimental=true"
      echo "-P plugin:org.jetbrains.kotlin.android:features=views"
      cat $T/sources.txt; } > $out.args
    java -Xmx6g -Xss8m -cp "$kc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @$out.args
  fi
}

check() {
  KOTLIN_OUT=$T/kotlin-check compile_kotlin
}

stubcert() {
  mkdir -p $T/stub
  [ -f $T/stub/stub.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.service.example -ext SAN=dns:www.service.example,dns:www.staging.service.example,dns:dev.service.example,dns:localhost \
    -keystore $T/stub/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  printf '%s www.service.example www.staging.service.example dev.service.example api.sandbox.braintreegateway.com payments.sandbox.braintree-api.com\n127.0.0.1 localhost\n' "${STUB_IP:-127.0.0.1}" > $T/stub/hosts
}

for step in "$@"; do $step; done
