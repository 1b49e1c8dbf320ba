package com.dalvonia.vpn.api.models

import com.google.gson.annotations.SerializedName

// Wrapper para a resposta da API de histórico
data class TransactionHistoryResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<Transaction>
)
