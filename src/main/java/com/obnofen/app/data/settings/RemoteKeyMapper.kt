package com.obnofen.app.data.settings
