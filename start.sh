#!/usr/bin/env bash
# Starts Pipster on the stand-in host (see README): ./start.sh <fabric|neoforge> <server|client> [-Dkey=value ...]
# The world and the other files of a run go to run/<loader>-<side>/.
set -euo pipefail
cd "$(dirname "$0")"
loader=$1 side=$2
shift 2
case "$loader/$side" in
    fabric/server) main=net.fabricmc.loader.impl.launch.knot.KnotServer ;;
    fabric/client) main=net.fabricmc.loader.impl.launch.knot.KnotClient ;;
    neoforge/server) main=net.neoforged.fml.startup.Server ;;
    neoforge/client) main=net.neoforged.fml.startup.Client ;;
    *) echo "usage: $0 <fabric|neoforge> <server|client> [-Dkey=value ...]" >&2; exit 2 ;;
esac
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
mkdir -p "run/$loader-$side"
cd "run/$loader-$side"
exec java "$@" -cp "../../target/classes:$(cat ../../target/classpath.txt)" "$main"
