#!/bin/sh
# Installs ARAutoConnect on the drone. Run by AR AutoConnect in /data/video/ARAutoConnect,
# where it has sent these scripts. Prints nothing when it succeeds, its error when it fails.
set -e
INSTALL_PATH=/home/default/ARAutoConnect
mkdir -p $INSTALL_PATH
cp ARAutoConnect.sh uninstall.sh $INSTALL_PATH/
chmod a+x $INSTALL_PATH/*.sh
# Keep the drone's own wifi setup once, then run ARAutoConnect.sh at the end of it at boot.
[ -s /bin/wifi_setup.sh.bak ] || cp /bin/wifi_setup.sh /bin/wifi_setup.sh.bak
cp /bin/wifi_setup.sh.bak /bin/wifi_setup.sh
echo $INSTALL_PATH/ARAutoConnect.sh >> /bin/wifi_setup.sh
