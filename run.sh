#!/usr/bin/env bash
# Starts the stand-in cloud and the host example with the plug-in on a project folder.
#   ./run.sh [--roma] <project folder>
# --roma: the gateway variant (an etc/plugin.properties with cloudType=ROMA ahead on the class path).
# State: $STANDIN_DIR (default ~/.modelarts-host/standin: certificate, trust store, hosts file,
# the cloud's jobs, models and services in state.json),
# $OBS_DATA_DIR (default ~/.modelarts-host/obs: the object store), ~/.modelarts-host/config (the
# host's settings, run configurations and password file).
# Ports: $STANDIN_HTTPS_PORT (default 8443), $STANDIN_GATEWAY_PORT (default 80; the gateway variant
# needs 80).
set -euo pipefail
cd "$(dirname "$0")"

ROMA=
if [ "${1:-}" = --roma ]; then
    ROMA=1
    shift
fi
if [ $# -ne 1 ] || [ ! -d "$1" ]; then
    echo "usage: $0 [--roma] <project folder>" >&2
    exit 2
fi
PROJECT=$(cd "$1" && pwd)

# Build when there is no build yet or a source is newer than it.
if [ ! -f target/classpath.txt ] || [ ! -d target/classes ] \
        || [ -n "$(find pom.xml src/main stubs -newer target/classpath.txt -print -quit)" ]; then
    echo "Building..."
    mvn -q -B package -DskipTests
    mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
    touch target/classpath.txt
fi
CP="target/classes:$(cat target/classpath.txt)"

STANDIN_DIR=${STANDIN_DIR:-$HOME/.modelarts-host/standin}
OBS_DIR=${OBS_DATA_DIR:-$HOME/.modelarts-host/obs}
PORT=${STANDIN_HTTPS_PORT:-8443}
mkdir -p "$STANDIN_DIR"
if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
    echo "Port $PORT is in use (another stand-in cloud?); set STANDIN_HTTPS_PORT." >&2
    exit 1
fi

java -Duser.home="$HOME" -Dstandin.dir="$STANDIN_DIR" -Dobs.data.dir="$OBS_DIR" -Dstandin.https.port=$PORT \
    -Dstandin.gateway.port="${STANDIN_GATEWAY_PORT:-80}" \
    -cp "$CP" standin.cloud.CloudStandIn &
CLOUD=$!
trap 'kill $CLOUD 2>/dev/null || true' EXIT INT TERM

# Wait until the stand-in's trust store exists and its HTTPS port answers.
for _ in $(seq 1 120); do
    if ! kill -0 $CLOUD 2>/dev/null; then
        echo "The stand-in cloud did not start." >&2
        exit 1
    fi
    if [ -f "$STANDIN_DIR/truststore.p12" ] && (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
        break
    fi
    sleep 0.5
done
sleep 0.5
kill -0 $CLOUD 2>/dev/null || { echo "The stand-in cloud did not start." >&2; exit 1; }

HOST_CP=$CP
if [ -n "$ROMA" ]; then
    mkdir -p "$STANDIN_DIR/roma/etc"
    echo "cloudType=ROMA" > "$STANDIN_DIR/roma/etc/plugin.properties"
    HOST_CP="$STANDIN_DIR/roma:$CP"
fi

java -Duser.home="$HOME" -Djavax.net.ssl.trustStore="$STANDIN_DIR/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -Djavax.net.ssl.trustStoreType=PKCS12 -Djdk.net.hosts.file="$STANDIN_DIR/hosts" \
    -Dobs.data.dir="$OBS_DIR" -cp "$HOST_CP" standin.host.HostExample "$PROJECT"
