#!/bin/sh
# Starts the gateway stand-in on this machine and the game in MicroEmulator's window.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8765}
mvn -q -DskipTests compile
EMULATOR=${M2_REPO:-$HOME/.m2/repository}/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
java -cp target/classes gateway.GatewayStub "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT INT TERM
java -Dgateway.url="http://127.0.0.1:$PORT/" -cp "$EMULATOR:target/classes" org.microemu.app.Main --resizableDevice 128 160 \
    --propertiesjad src/main/resources/game.jad cat.platform.j2me.MainLet
