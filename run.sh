#!/bin/sh
# Builds the program and runs velvaVel.VelvaVel in run/, where main's Windows paths are plain
# file names: the driver name is linked to Debian's chromedriver, and the run log lands there too.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:copy-dependencies -DincludeScope=runtime
mkdir -p run
cp -r target/classes target/dependency run/
ln -sf /usr/bin/chromedriver 'run/C:\FarmClient\TestDir\WebDriverExe\Win32\chromedriver.exe'
as=""
# Chromium refuses to start as root with its sandbox, and main passes it no options.
if [ "$(id -u)" = 0 ]; then
  id velvavel >/dev/null 2>&1 || useradd -m velvavel
  chown -R velvavel run
  as="runuser -u velvavel -- env HOME=/home/velvavel"
fi
cd run
exec $as env PATH=".:$PATH" SE_OFFLINE=true xvfb-run -a java -cp 'classes:dependency/*' velvaVel.VelvaVel
