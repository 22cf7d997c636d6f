#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/aars, puts their classes on the
# class paths and links the app's resources with Debian's aapt: R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_args=()
packages=()
for kind in main test; do
	dest="$out/classes"
	[ "$kind" = test ] && dest="$out/test-classes"
	for aar in "$out"/aars/$kind/*.aar; do
		[ -e "$aar" ] || continue
		name=$(basename "$aar" .aar)
		# an AAR of the app itself is unpacked with the main ones only
		[ "$kind" = test ] && [ -e "$out/aars/main/$name.aar" ] && continue
		dir="$out/aar/$name"
		rm -rf "$dir" && mkdir -p "$dir"
		(cd "$dir" && jar xf "../../../$aar")
		if [ -f "$dir/classes.jar" ]; then
			(cd "$dest" && jar xf "../../$dir/classes.jar")
		fi
		if [ "$kind" = main ] && [ -d "$dir/res" ]; then
			res_args+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
done
rm -rf "$out/classes/META-INF" "$out/test-classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
	-M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" -F "$out/resources.ap_"
