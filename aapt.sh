#!/bin/bash
# Run by the pom: puts the AARs' classes into target/classes and makes R and the resource apk.
set -e
cd target
rm -rf aar-x gen && mkdir -p aar-x gen classes
res= packages=
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    # Debian's aapt takes ids only as <item type="id" .../>
    grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/g'
  fi
  [ -s "$dir/R.txt" ] && packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J gen \
  --extra-packages "${packages#:}" -F app.ap_
javac -nowarn -d classes $(find gen -name R.java)
