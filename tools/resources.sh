#!/usr/bin/env bash
# Build step run by Maven before compiling (pom.xml): unpacks each AAR library that the build
# lists in <target>/aars.txt, puts its classes into <target>/classes for javac and the tests,
# and makes R and the resource apk (<target>/app.ap_) with Debian's aapt.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/assets"
res=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars.txt"); do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ]; then
    # aapt can't read <id name="x"/>; it reads the same declaration as an item.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  package=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.lifecycle.runtime keeps the R class given in src/main/java.
  if [ -n "$package" ] && [ "$package" != androidx.lifecycle.runtime ]; then
    packages+=("$package")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -s -d :)" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_"
