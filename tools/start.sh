#!/bin/bash
# Starts the app under Robolectric, its host here: the manifest's Application (pointed at the stand-ins
# by src/test/java/standin/StandInApplication), then the launcher activity or the one named, following
# each activity it starts; prints where it lands with the texts shown and writes target/screenshot*.png.
# usage: tools/start.sh [ACTIVITY_CLASS]
cd "$(dirname "$0")/.."
ARGS=(-q -B test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false -Dredirect.out=false)
[ -n "${1:-}" ] && ARGS+=("-Dstart.activity=$1")
mvn "${ARGS[@]}"
