#!/usr/bin/env bash
# Starts the backend replacement (Server.java) on 127.0.0.1:443, after setup.sh has written the
# host-name file and its certificate into target/backend. Argument: the folder of APK and face
# image files it serves (default stubs/backend/files).
set -euo pipefail
cd "$(dirname "$0")/../.."
bash stubs/backend/setup.sh target/backend
exec java stubs/backend/Server.java "$@"
