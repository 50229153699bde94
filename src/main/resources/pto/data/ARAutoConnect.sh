#!/bin/sh
# Applies the settings saved by AR AutoConnect to the drone's wifi (ath0). Run at boot from
# /bin/wifi_setup.sh and by "Launched Script". Prints nothing when it succeeds.
set -e
cd /home/default/ARAutoConnect
ESSID=$(cat essid)
IP=$(cat ip)
NETMASK=$(cat netmask)
GATEWAY=$(cat gateway)
MODE=$(cat mode)
# The window's Infrastructure is iwconfig's Managed.
case "$MODE" in Infrastructure) MODE=Managed ;; esac
iwconfig ath0 mode $MODE essid "$ESSID"
ifconfig ath0 $IP netmask $NETMASK up
route add default gw $GATEWAY
