#!/bin/sh
# Stands in for the drone's boot-time wifi setup, /bin/wifi_setup.sh.
iwconfig ath0 mode master essid ardrone
ifconfig ath0 192.168.1.1 netmask 255.255.255.0 up
