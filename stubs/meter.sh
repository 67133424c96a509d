#!/usr/bin/env bash
# Stand-in for the meter on a serial port: stubs/ModbusMeter.java behind a pseudo-terminal made
# by socat. Usage: stubs/meter.sh [LINK] [TYPE] [REG=VALUE ...]; LINK defaults to /dev/ttyUSB9
# (a name in jssc's port list; a link in /dev needs root).
cd "$(dirname "$0")/.." || exit 1
link=${1:-/dev/ttyUSB9}
shift $(( $# > 0 ))
exec socat pty,link="$link",raw,echo=0 EXEC:"java stubs/ModbusMeter.java${*:+ $*}"
