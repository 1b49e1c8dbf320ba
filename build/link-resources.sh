#!/usr/bin/env bash
# Compiles and links src/main/res with the AAR libraries' res against Debian's framework-res.apk,
# gives the app's resources the ids in the checked-in R.java, writes the libraries' R classes and
# unpacks every AAR's classes into target/classes.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/res $T/gen $T/classes
extra=()
libs=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../aars/$n.aar")
  fi
  (cd $T/classes && [ -f "../aar/$n/classes.jar" ] && jar xf "../aar/$n/classes.jar") || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "../../$j"); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f $T/res/$n.zip ] || aapt2 compile --dir "$d/res" -o $T/res/$n.zip
    libs+=(-R $T/res/$n.zip)
  fi
  if [ -f "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
awk '/static final class/ {t=$5} /public static int/ {n=$4; v=$6; sub(/;/,"",v); if (t=="style") gsub(/_/,".",n); print "com.dalvonia.vpn:" t "/" n " = " v}' \
  src/main/java/com/dalvonia/vpn/R.java > $T/stable-ids.txt
IFS=: ; pkgs="${extra[*]}"; unset IFS
rm -rf $T/gen && mkdir -p $T/gen
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml -o $T/resources.ap_ --java $T/gen \
  --auto-add-overlay --no-version-vectors --stable-ids $T/stable-ids.txt --extra-packages "$pkgs" \
  "${libs[@]}" -R $T/res/app.zip
rm -f $T/gen/com/dalvonia/vpn/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
