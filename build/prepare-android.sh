#!/usr/bin/env bash
# Turns the Android parts of the build into what javac and Robolectric read: unpacks the AARs
# (Android libraries) that maven-dependency-plugin copied, puts their classes on the class path,
# and has Debian's aapt make the R classes and the resource APK (target/resources.ap_).
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."

unpack() { # unpack <aar dir> <classes dir>
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    [ "$dir/AndroidManifest.xml" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
  done
}
unpack "$target/aar" "$target/classes"
[ -d "$target/aar-test" ] && unpack "$target/aar-test" "$target/aar-test-classes"

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$target/aar/com.android.support.support-compat/res" \
  -S "$target/aar/com.android.support.recyclerview-v7/res" \
  -S "$target/aar/com.github.bumptech.glide.glide/res" \
  -A src/main/assets --auto-add-overlay \
  --extra-packages com.valvivo.core:com.valvivo.qiniu.shortvideo:android.support.compat:android.support.v7.recyclerview:android.support.fragment:android.support.coreui:android.support.coreutils:com.bumptech.glide \
  -I "$framework" -F "$target/resources.ap_"
# The project's own Manifest class stays the only one.
rm -f "$gen/com/valvivo/ieepparent/Manifest.java"

# The native stand-ins (stubs/native) for the libraries FfmpegUtils loads: eight empty FFmpeg
# libraries and the JNI transcoder, built with gcc into target/native (java.library.path).
native=$target/native
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$native"
for lib in avutil-54 swresample-1 avcodec-56 avformat-56 swscale-3 postproc-53 avfilter-5 avdevice-56; do
  [ "$native/lib$lib.so" -nt stubs/native/codecs.c ] || gcc -shared -fPIC -o "$native/lib$lib.so" stubs/native/codecs.c
done
[ "$native/libsfftranscoder.so" -nt stubs/native/sfftranscoder.c ] ||
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$native/libsfftranscoder.so" \
    stubs/native/sfftranscoder.c -lpthread
