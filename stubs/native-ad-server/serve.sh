#!/bin/bash
# Stand-in for the native ad server: serves native_ad.json (one active entry) and its expanded image
# on the port that the app's native_ad_url setting names.
cd "$(dirname "$0")" && exec python3 -m http.server "${1:-8089}" --bind 127.0.0.1
