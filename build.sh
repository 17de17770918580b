# Installs aapt and Ivy, then builds the app and runs its test under Robolectric.
set -e
dpkg -s aapt ivy >/dev/null || (apt-get update && apt-get install -y aapt ivy)
npm ci
b=build c=node_modules/@capacitor/android/capacitor/src/main
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -retrieve $b'/lib/[artifact]-[revision].[ext]'
for a in $b/lib/*.aar; do d=${a%.aar}; unzip -qo $a -d $d; mv $d/classes.jar $d.jar; done
sed -i 's/<id name=/<item type="id" name=/' $b/lib/*/res/values*/*.xml
mkdir -p $b/gen $b/classes/com/android/tools
# The app's R is committed: aapt writes only the libraries' R classes.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $c/res $(printf ' -S %s' $b/lib/*/res) -A src/main/assets -A $c/assets -I $b/lib/android-all-*.jar -F $b/app.apk -J $b/gen --custom-package com.getcapacitor.android --extra-packages $(grep -Poh 'package="\K[^"]*' $b/lib/*/AndroidManifest.xml | paste -sd:)
javac -d $b/classes -cp "$b/lib/*" $(find src/*/java $c/java $b/gen -name '*.java')
echo android_resource_apk=$PWD/$b/app.apk > $b/classes/com/android/tools/test_config.properties
java -cp "$b/classes:$b/lib/*" org.junit.runner.JUnitCore com.lantaria.dunkxar.MainActivityTest
