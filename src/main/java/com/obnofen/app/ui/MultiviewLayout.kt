package com.obnofen.app.ui
