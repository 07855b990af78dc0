#!/usr/bin/env bash
# Unpacks the support AARs, puts their classes on the class path and makes R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aars/unpacked" "$target/generated-sources/aapt"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/aapt"

res_args=()
packages=()
for scope in compile test; do
    [ -d "$target/aars/$scope" ] || continue
    [ "$scope" = compile ] && classes="$target/classes" || classes="$target/test-classes"
    for aar in "$target/aars/$scope"/*.aar; do
        dir="$target/aars/unpacked/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$classes" && jar xf "$OLDPWD/$dir/classes.jar" && rm -rf META-INF)
        fi
        if [ "$scope" = compile ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ "$scope" = compile ] && [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -m -J "$target/generated-sources/aapt" -F "$target/aapt/resources.ap_"
