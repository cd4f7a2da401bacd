package com.obnofen.app.automotive

object AndroidAutomotiveMediaIntegration
