#!/usr/bin/env bash
# r-aliases.sh <generated-dir>: writes the classes that the code reads like R under other names
# (R2) as copies of the one merged R, so they share its ids.
set -euo pipefail
out=$1
for alias in com.tormelin.advertise.admob.R2; do
  pkg=${alias%.*} cls=${alias##*.}
  mkdir -p "$out/${pkg//.//}"
  sed -e "s/^package .*;/package $pkg;/" -e "s/^public final class R /public final class $cls /" \
    "$out/reader/changdu/com/reader/R.java" > "$out/${pkg//.//}/$cls.java"
done
