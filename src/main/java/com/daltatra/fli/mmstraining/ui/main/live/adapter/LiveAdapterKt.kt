package com.daltatra.fli.mmstraining.ui.main.live.adapter
