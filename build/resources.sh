#!/usr/bin/env bash
# Build step run by the pom at generate-sources: puts the classes of each AAR that Maven copied to
# target/aar on the class path, builds the starter database R.raw.notes from src/main/db/notes.sql,
# packages the app's and the AARs' resources with Debian's aapt
# (R.java for the app and each library package) and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
rm -rf "$target/merged-assets"
mkdir -p "$target/merged-assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/merged-assets/"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # androidx.test (Robolectric's) is for the tests only
    case $name in
      androidx.test*) out=$target/test-classes ;;
      *) out=$target/classes ;;
    esac
    # exit 11: the jar has no META-INF to leave out
    [ -f "$dir/classes.jar" ] && { unzip -q -n "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  fi
  case $name in androidx.test*) continue ;; esac
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/merged-assets/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
  fi
done

# R.raw.notes: the starter database, notes-sqlite.db made from src/main/db/notes.sql, zipped
mkdir -p "$base/src/main/res/raw"
python3 - "$base/src/main/db/notes.sql" "$base/src/main/res/raw/notes.zip" "$target" <<'PY'
import os, sqlite3, sys, zipfile
sql, out, target = sys.argv[1:]
db = os.path.join(target, "notes-sqlite.db")
if os.path.exists(db):
    os.remove(db)
con = sqlite3.connect(db)
with open(sql, encoding="utf-8") as f:
    con.executescript(f.read())
con.close()
with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
    z.write(db, "notes-sqlite.db")
PY

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$target/merged-assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/merged-assets
android_resource_apk=$target/resources.apk
android_custom_package=au.com.ds.app
PROPS
