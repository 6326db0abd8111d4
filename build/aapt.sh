#!/bin/bash
# Android resources for a Maven build, with Debian's aapt v1 (apt-get install aapt android-framework-res).
# Run by the pom (exec-maven-plugin, phase generate-sources) as: aapt.sh <basedir> <target dir> <jetifier class path>,
# after maven-dependency-plugin:build-classpath has written the AARs' paths to <target>/aars.txt.
# AARs whose POM depends on com.android.support are first rewritten to AndroidX by Jetifier (Jetify.java).
# Makes: <target>/aar/<name>/ (each AAR unpacked; its classes.jar and libs/*.jar go into <target>/classes),
#        <target>/generated-sources/r/**/R.java (app R + one R per library package),
#        <target>/resources.ap_ (compiled resources + manifest + assets, read by Robolectric),
#        <target>/test-classes/com/android/tools/test_config.properties (tells Robolectric where they are).
set -euo pipefail
base=$1 target=$2 jetcp=${3:-}
aar=$target/aar gen=$target/generated-sources/r apk=$target/resources.ap_ syms=$target/aapt
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml res=$base/src/main/res assets=$base/src/main/assets
command -v aapt >/dev/null && [ -f $framework ] ||
  { echo "aapt.sh: run 'apt-get install -y aapt android-framework-res' first" >&2; exit 1; }
package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' $1 | head -1; }

unzip_to() { # archive dir
  mkdir -p $2
  if command -v unzip >/dev/null; then unzip -qo $1 -d $2; else (cd $2 && jar xf $1); fi
}

# aapt v1 predates syntax that aapt2-built AARs use; rewrite an unpacked AAR's res/ once:
#  res/*-v30..v39               removed: they need framework attrs/colors newer than framework-res 29
#  <id name="x"/>               -> <item type="id" name="x"/>           ("Found tag id where item is expected")
#  <attr name="android:x" format=".."/> in a declare-styleable -> no format ("already been defined")
#  <dimen name="x">30%</dimen>  -> <item type="dimen" format="fraction"> ("Fraction types not allowed")
#  "@id/x" in layouts etc.      -> "@+id/x"   (forward references: "No resource found that matches")
fix_res() { # unpacked AAR dir
  [ -d $1/res ] || return 0
  rm -rf $1/res/*-v3[0-9]
  find $1/res -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find $1/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

# 1. Unpack the AARs (only those not unpacked yet; all again when the dependency list changed).
changed=false
cmp -s $target/aars.txt $aar/aars.txt || { rm -rf $aar $target/classes; changed=true; }
aars=($(tr ':' ' ' < $target/aars.txt))
# 1a. Support-library AARs (their .pom in ~/.m2 names com.android.support) are unpacked from a jetified
#     copy, target/aar/jetified/<name>.aar; one JVM jetifies all that are not unpacked yet.
jet=()
for i in "${!aars[@]}"; do
  f=${aars[$i]}
  grep -qs '<groupId>com.android.support</groupId>' ${f%.aar}.pom || continue
  aars[$i]=$aar/jetified/$(basename $f)
  [ -e $aar/$(basename $f .aar).done ] || jet+=($f ${aars[$i]})
done
if [ ${#jet[@]} -gt 0 ]; then
  [ -n "$jetcp" ] || { echo "aapt.sh: no Jetifier class path (3rd argument)" >&2; exit 1; }
  mkdir -p $aar/jetified; java -cp "$jetcp" $base/build/Jetify.java "${jet[@]}"
fi
dirs=()   # in Maven's resolution order: direct dependencies first
for f in "${aars[@]}"; do
  d=$aar/$(basename $f .aar)
  if [ ! -e $d.done ]; then
    rm -rf $d; unzip_to $f $d; fix_res $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip_to $j $target/classes; done
    touch $d.done
  fi
  dirs+=($d)
done
# 1b. Support-library jars (target/support-jars, copied there by the pom, not on the class path) are jetified the
#     same way and unpacked into target/classes.
for f in $target/support-jars/*.jar; do
  [ -f $f ] && [ ! -e $aar/$(basename $f .jar).done ] || continue
  mkdir -p $aar/jetified; java -cp "$jetcp" $base/build/Jetify.java $f $aar/jetified/$(basename $f)
  unzip_to $aar/jetified/$(basename $f) $target/classes; touch $aar/$(basename $f .jar).done
done
rm -f $target/classes/META-INF/MANIFEST.MF
if $changed; then cp $target/aars.txt $aar/aars.txt; fi

# 2. aapt: one call, the app's res/ first (it wins), each AAR's res/ as an overlay. Skipped when
#    nothing changed since the last run (R.java untouched, so the compiler does not rebuild everything).
[ -d $assets ] || { assets=$target/no-assets; mkdir -p $assets; }
if [ ! -f $apk ] || [ -n "$(find $manifest $res $assets $aar/aars.txt -newer $apk -print -quit)" ]; then
  sources=(-S $res)
  for d in "${dirs[@]}"; do [ -d $d/res ] && sources+=(-S $d/res); done
  rm -rf $gen $syms $apk; mkdir -p $gen $syms
  aapt package -f -m --no-crunch --auto-add-overlay -M $manifest "${sources[@]}" -A $assets \
    -I $framework -J $gen --output-text-symbols $syms -F $apk.tmp

  # 3. One R per library package: the symbols in that AAR's R.txt, with the ids aapt just assigned
  #    (like --extra-packages, which would write all ~5000 ids into every one of ~30 R classes).
  declare -A libsyms
  for d in "${dirs[@]}"; do [ -s $d/R.txt ] && libsyms[$(package $d/AndroidManifest.xml)]+=" $d/R.txt"; done
  for pkg in "${!libsyms[@]}"; do
    out=$gen/${pkg//.//}/R.java; mkdir -p ${out%/*}
    cat ${libsyms[$pkg]} | awk -v pkg=$pkg '
      BEGIN { print "package " pkg ";\npublic final class R {" }
      NR == FNR { want[$2 " " $3] = 1; next }     # stdin: the library R.txt lines "int[] styleable Name ..."
      ($2 " " $3) in want {                       # then the merged R.txt, grouped by type
        if ($2 != type) { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
        v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
        print "    public static final " $1 " " $3 " = " v ";"
      }
      END { if (type != "") print "  }"; print "}" }' - $syms/R.txt > $out
  done
  mv $apk.tmp $apk
fi

# 4. Robolectric (binary resources) reads this from the test class path.
props=$target/test-classes/com/android/tools/test_config.properties
mkdir -p ${props%/*}
cat > $props <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$assets
android_resource_apk=$apk
android_custom_package=$(package $manifest)
PROPS
