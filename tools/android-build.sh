#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and compiles the app's and the AARs' resources with aapt2.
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
  fi
done

# 2. aapt2 compiles the app's resources and each main AAR's, then links them in one package (the app's last, so it overrides).
rm -rf "$target/aapt"; mkdir -p "$target/aapt/flat"
overlays=()
for f in "$aars"/main/*.aar; do
  n=$(basename "$f" .aar); d=$aars/unpacked/$n
  [ -d "$d/res" ] || continue
  aapt2 compile --dir "$d/res" -o "$target/aapt/flat/$n.zip"
  overlays+=(-R "$target/aapt/flat/$n.zip")
done
aapt2 compile --dir "$base/src/main/res" -o "$target/aapt/flat/app.zip"
aapt2 link --auto-add-overlay -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
  "${overlays[@]}" -R "$target/aapt/flat/app.zip" \
  --java "$gen" --output-text-symbols "$target/aapt/R.txt" -o "$target/app.ap_"

# 3. An R class for each AAR package, holding the symbols of its R.txt (AARs of one package joined) with the final ids.
mkdir -p "$target/aapt/pkgs"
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
