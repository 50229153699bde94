#!/bin/sh
# Removes ARAutoConnect from the drone and puts its own wifi setup back. Run by AR AutoConnect
# in /home/default/ARAutoConnect. Prints nothing when it succeeds.
set -e
mv /bin/wifi_setup.sh.bak /bin/wifi_setup.sh
rm -rf /home/default/ARAutoConnect /data/video/ARAutoConnect
