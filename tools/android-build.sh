#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and compiles the app's and the AARs' resources with aapt.
# Called by Maven (exec-maven-plugin, generate-sources) as: android-build.sh <basedir> <build dir>
set -euo pipefail
base=$1; target=$2
aars=$target/aars; gen=$target/generated-sources/aapt; fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$aars/unpacked"

# 1. Unzip each AAR once; its classes go to target/classes (test-only AARs to target/test-classes).
for f in "$aars"/test/*.aar; do
  n=$(basename "$f" .aar); d=$aars/unpacked/$n
  [ -f "$aars/main/$n.aar" ] && out=$target/classes || out=$target/test-classes
  if [ ! -d "$d" ]; then
    unzip -qq -o "$f" -d "$d" -x 'jni/*' 'prefab/*' 2>/dev/null
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$out" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      # aapt v1 does not know aapt2's <id/> tag, format= on android: attrs of styleables, or @id forward references.
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e 's#(<declare-styleable.*?</declare-styleable>)#my $s=$1; $s=~s/(<attr name="android:[^"]*") format="[^"]*"/$1/g; $s=~s/<attr format="[^"]*" (name="android:)/<attr $1/g; $s#gse' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
done

# 2. One aapt run over the app's resources, then each main AAR's.
args=()
for f in "$aars"/main/*.aar; do d=$aars/unpacked/$(basename "$f" .aar); [ -d "$d/res" ] && args+=(-S "$d/res"); done
mkdir -p "$target/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" -I "$fw" \
  -J "$gen" --output-text-symbols "$target/aapt" -F "$target/app.ap_"

# 3. An R class for each AAR package, holding the symbols of its R.txt (AARs of one package joined) with the final ids.
rm -rf "$target/aapt/pkgs"; mkdir -p "$target/aapt/pkgs"
for f in "$aars"/main/*.aar; do
  d=$aars/unpacked/$(basename "$f" .aar)
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = com.telrarix.deliveryapp ] || cat "$d/R.txt" >> "$target/aapt/pkgs/$pkg"
done
for p in "$target/aapt/pkgs"/*; do
  pkg=$(basename "$p"); dir=$gen/${pkg//.//}; mkdir -p "$dir"
  awk -v pkg="$pkg" '
    NR==FNR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; typ[k]=$1; next }
    { k=$2" "$3; if ((k in val) && !(k in done)) { done[k]=1; t[$2]=t[$2] "    public static " typ[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"; for (x in t) print "  public static final class " x " {\n" t[x] "  }"; print "}" }
  ' "$target/aapt/R.txt" "$p" > "$dir/R.java"
done
