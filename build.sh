set -e
command -v aapt || { apt-get update; apt-get install -y aapt; }
npm ci
mvn -q dependency:copy-dependencies
C=../node_modules/@capacitor/android/capacitor/src/main
cd target
mkdir -p aar gen
S=
P=
for a in dependency/*.aar; do
  d=aar/${a#*/}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
grep -rl --include=*.xml '<id ' aar | xargs sed -i 's/<id /<item type="id" /'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S $C/res $S \
  -I dependency/android-all-*.jar -A ../src/main/assets -A $C/assets -J gen -F app.apk \
  --custom-package com.getcapacitor.android --extra-packages ${P#:}
javac -d classes -cp "classes:dependency/*" $(find $C/java gen -name '*.java')
cd ..
mvn test
