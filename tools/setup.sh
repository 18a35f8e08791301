#!/bin/bash
# Installs the Debian packages the build needs (idempotent; root; Debian bookworm).
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v ffmpeg >/dev/null || need+=(ffmpeg)        # only if tests run ffmpeg
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends "${need[@]}" >/dev/null
fi
aapt version >/dev/null
