#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes where javac and surefire see them, makes R and the resource package with
# Debian's aapt, and writes the Robolectric test configuration.
set -euo pipefail
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of .aar files, $2 folder that receives their classes
  local aar d
  for aar in "$1"/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    fi
    mkdir -p "$2"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2"; fi
    done
  done
  rm -rf "$2/META-INF"
}

# aapt v1 rejects some constructs of current library resources: rewrite them once.
fix_res() {
  local res=$1
  [ -f "$res/../.res-fixed" ] && return
  find "$res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
    s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    s/\bandroid:lStar\b/android_lStar/g;
    s/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;'
  find "$res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
  # inline the macros, then drop their definitions
  find "$res" -name '*.xml' -print0 | xargs -0 -r perl -0 -e '
    my %m; for my $f (@ARGV) { open my $h, "<", $f; local $/; my $x = <$h>;
      $m{$1} = $2 while $x =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g; }
    for my $f (@ARGV) { open my $h, "<", $f; local $/; my $x = <$h>; my $y = $x;
      $y =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
      1 while $y =~ s/\@macro\/([\w.]+)/$m{$1}/g;
      if ($y ne $x) { open my $o, ">", $f; print $o $y; } }'
  touch "$res/../.res-fixed"
}

unpack "$t/aar" "$t/classes"
if [ -d "$t/aar-test" ]; then unpack "$t/aar-test" "$t/test-classes"; fi

resdirs=() packages=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fix_res "$d/res"
    resdirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(grep -m1 -oP 'package="\K[^"]+' "$d/AndroidManifest.xml")")
  fi
done

mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.norvovan.sgs.sistecom
EOF
