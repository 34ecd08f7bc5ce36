#!/usr/bin/env bash
# r-aliases.sh <generated-dir>: writes the classes that the code reads like R under other names
# as copies of the one merged R, so they share its ids: the Google Play billing screen's LayoutRes2,
# kept because it reads the key of the purchase check.
set -euo pipefail
out=$1
for alias in com.fenberen.pay.google.LayoutRes2; do
  pkg=${alias%.*} cls=${alias##*.}
  mkdir -p "$out/${pkg//.//}"
  sed -e "s/^package .*;/package $pkg;/" -e "s/^public final class R /public final class $cls /" \
    "$out/reader/changdu/com/reader/R.java" > "$out/${pkg//.//}/$cls.java"
done
