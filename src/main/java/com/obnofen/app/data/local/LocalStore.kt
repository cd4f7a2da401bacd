package com.obnofen.app.data.local
