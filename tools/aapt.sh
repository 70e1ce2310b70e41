#!/usr/bin/env bash
# Links the app's resources with Debian's aapt (v1) against the AARs' res/ (unpacked by libs/androidx):
# writes R classes to 001_com/target/aapt/gen and the resources apk Robolectric reads to 001_com/target/aapt/resources.ap_.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
app=$root/001_com
final=$app/target/aapt
aars=$root/libs/androidx/target/aar
mkdir -p "$app/target"; out=$(mktemp -d "$app/target/aapt.XXXXXX"); trap 'rm -rf "$out"' EXIT
mkdir -p "$out/gen" "$out/aarres"
args=(); pkgs="com.velralor.sunmis2scalelib:com.velralor.pos.kds:com.velralor.shareddb:com.velralor.exportlib:com.velralor.pos.help:com.talvemex.adapter"
for d in "$aars"/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$out/aarres/$n"
    # the framework aapt links against is API 29: variants for later APIs go
    find "$out/aarres/$n" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\b.*' -exec rm -rf {} +
    args+=(-S "$out/aarres/$n")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
# aapt v1 reads the AARs' aapt2 resources once these are rewritten on the copies: <id name=".."/>, API 31's
# android:lStar, a format given to an android: attr, a fraction written as <dimen>, <macro> (its value put where it is used), forward @id references.
python3 - "$out/aarres" <<'PY'
import os, re, sys
for aar in os.listdir(sys.argv[1]):
    files = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(sys.argv[1], aar)) for f in fs if f.endswith('.xml')]
    text = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for s in text.values():
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s))
    for f, s in text.items():
        t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', s)
        t = re.sub(r'@macro/([\w.]+)', lambda g: macros[g.group(1)], t)
        if '/values' in f:
            t = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', t)
            t = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', t)
            t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
        else:
            t = re.sub(r'"@id/', '"@+id/', t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)
PY
assets=(); [ -d "$app/src/main/assets" ] && assets=(-A "$app/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$app/src/main/AndroidManifest.xml" \
  -S "$app/src/main/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$out/gen" -F "$out/resources.ap_"
rm -rf "$out/aarres" "$final.old"; [ -d "$final" ] && mv "$final" "$final.old"; mv "$out" "$final"; rm -rf "$final.old"
