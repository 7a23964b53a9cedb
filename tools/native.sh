#!/bin/bash
# Builds each JNI library: every folder src/main/jni/NAME and stubs/jni/NAME becomes TARGET/native/libNAME.so
# (gcc, headers from the JDK), found by the tests through java.library.path.
set -euo pipefail
T=${1:-target}
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$T/native"
for d in src/main/jni/* stubs/jni/*; do
  [ -d "$d" ] || continue
  gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$d").so" "$d"/*.c -lpthread
done
