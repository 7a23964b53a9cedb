#!/bin/bash
# Starts the app under Robolectric, its host here, and prints the screen it lands on.
# usage: tools/start.sh [ACTIVITY_CLASS]   (default: the launcher, net.dorvodex.android.dorvodex.splash.SplashActivity)
cd "$(dirname "$0")/.."
ARGS=(-q -B test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false -Dredirect.out=false)
[ -n "${1:-}" ] && ARGS+=("-Dstart.activity=$1")
mvn "${ARGS[@]}"
