#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources): builds the native stand-ins in stubs/native
# (libairplay_lib, libplay-lib, libaes_android) with the machine's gcc, the JDK's JNI headers and
# OpenSSL's libcrypto into $TARGET/native, the java.library.path of the tests and the start command.
# Installs gcc, libssl-dev and ping (the mirror screen pings its sender) when missing.
set -euo pipefail
BASE=$1
TARGET=$2
JDK=$3
if ! command -v gcc >/dev/null 2>&1 || [ ! -f /usr/include/openssl/evp.h ] || ! command -v ping >/dev/null 2>&1; then
  SUDO=""
  [ "$(id -u)" -eq 0 ] || SUDO="sudo"
  log=$(mktemp)
  if ! { $SUDO apt-get update -qq && DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq \
          --no-install-recommends gcc libc6-dev libssl-dev iputils-ping; } >"$log" 2>&1; then
    cat "$log" >&2; exit 1
  fi
  rm -f "$log"
fi
OUT=$TARGET/native
mkdir -p "$OUT"
CFLAGS=(-shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux")
gcc "${CFLAGS[@]}" -o "$OUT/libairplay_lib.so" "$BASE/stubs/native/airplay_lib.c" -lpthread
gcc "${CFLAGS[@]}" -o "$OUT/libplay-lib.so" "$BASE/stubs/native/play_lib.c"
gcc "${CFLAGS[@]}" -o "$OUT/libaes_android.so" "$BASE/stubs/native/aes_android.c" -lcrypto
