#!/usr/bin/env bash
# Puts the AARs' classes on the class path, makes R and target/resources.ap_ in one aapt run, and
# writes the hosts file and key store the local replacement servers (stubs/) are reached through.
set -e
T=target
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
S=''; P=com.sybefen.gcmlibrary:unnamed
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n; unzip -qo "$f" -d $d
  c=$T/classes; case $n in androidx.test*) c=$T/test-classes;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $c -x 'META-INF/*'
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
  -J $T/generated-sources/r --extra-packages $P
echo '127.0.0.1 www.whatsapp.com play.google.com drive.google.com push.example' > $T/hosts
[ -f $T/local-server.p12 ] || keytool -genkeypair -keystore $T/local-server.p12 -storetype PKCS12 \
  -storepass changeit -alias local -keyalg RSA -validity 3650 -dname CN=local \
  -ext SAN=dns:www.whatsapp.com,dns:play.google.com,dns:drive.google.com,dns:push.example
